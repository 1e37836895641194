/*
 * Stand-in server (tests only): the methods and routes of issue 4.
 */
package standin;

public class UsersArea implements Area {
    @Override
    public void register(StandInServer server) {
    }
}
