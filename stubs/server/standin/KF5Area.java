/*
 * Stand-in server (tests only): the methods and routes of issue 8.
 */
package standin;

public class KF5Area implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
