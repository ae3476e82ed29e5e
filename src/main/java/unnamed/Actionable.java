/*
 * One-method callback that receives the finished Result object itself.
 */
package unnamed;

/**
 * Told when a Result has its answer (see Result.addListener).
 */
public interface Actionable {
    void onResponse(Result r);
}
