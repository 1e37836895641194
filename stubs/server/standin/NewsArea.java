/*
 * Stand-in server (tests only): the methods and routes of issue 6.
 */
package standin;

public class NewsArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
