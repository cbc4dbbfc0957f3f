/*
 * Callbacks for a session's result code, its progress codes and its completion.
 */
package unnamed;

public abstract interface ResultListener
{
  public abstract void onResult(Session session, int code);

  public abstract void onProgress(int code);

  public abstract void onComplete();
}
