/*
 * Stand-in server (tests only): the methods and routes of issue 12.
 */
package standin;

public class SalariesArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
