/*
 * Stand-in server (tests only): the methods and routes of issue 11.
 */
package standin;

public class HFArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
