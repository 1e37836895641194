/*
 * Stand-in server (tests and the start): one part of the server; each registers its back-end methods and routes.
 */
package standin;

public interface Area {
    Area[] ALL = {new CdnArea(), new UsersArea(), new HomeArea(), new NewsArea(), new ServicesArea(), new KF5Area(),
            new PersonsArea(), new SIArea(), new HFArea(), new SalariesArea(), new CalcArea(), new PagesArea()};

    void register(StandInServer server);
}
