/*
 * A Runnable that passes a result's value to a receiver and then signals completion, in that
 * order.
 */
package unnamed;

class ResultDelivery implements Runnable
{
  private final Result result;
  private final Receiver receiver;

  ResultDelivery(Receiver receiver, Result result)
  {
    this.receiver = receiver;
    this.result = result;
  }

  public void run()
  {
    receiver.deliver(result.getValue());
    receiver.complete();
  }
}
