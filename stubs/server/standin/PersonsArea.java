/*
 * Stand-in server (tests only): the methods and routes of issue 9.
 */
package standin;

public class PersonsArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
