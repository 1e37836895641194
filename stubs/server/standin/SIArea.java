/*
 * Stand-in server (tests only): the methods and routes of issue 10.
 */
package standin;

public class SIArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
