/*
 * Stand-in server (tests only): the methods and routes of issue 14.
 */
package standin;

public class PagesArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
