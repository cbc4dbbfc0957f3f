package unnamed;

/**
 * Callback for session results, progress and completion.
 */
public abstract interface ResultListener
{
  public abstract void onResult(Session paramSession, int paramInt);

  public abstract void onProgress(int paramInt);

  public abstract void onComplete();
}
