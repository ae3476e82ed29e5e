package unnamed;

public interface CallbackListener {
    void onCallback(String command, Callback cb);
}
