/*
 * Stand-in server (tests only): the methods and routes of issue 5.
 */
package standin;

public class HomeArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
