/*
 * Declares one callback that handles a request within a session.
 */
package PelveDex;

public abstract interface ActionHandler {
  public abstract void handle(Session session, Request request) throws Exception;
}
