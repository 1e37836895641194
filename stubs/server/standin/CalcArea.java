/*
 * Stand-in server (tests only): the methods and routes of issue 13.
 */
package standin;

public class CalcArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
