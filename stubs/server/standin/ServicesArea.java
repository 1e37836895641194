/*
 * Stand-in server (tests only): the methods and routes of issue 7.
 */
package standin;

public class ServicesArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
