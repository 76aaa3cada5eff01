package standin;

/**
 * Test support: a waiter's evaluation invite (an answer of kind 6), which ChatServer's waiter API
 * (waiterSays sends kind 1) does not offer. It is stored undelivered, so the chat server hands it
 * to the customer at the next login, as it does with any waiting answer.
 */
public final class Invites {
    private Invites() {
    }

    public static void evaluation(Store store, String pin, String text) {
        store.add(pin, new Store.Msg(null, Store.SERVICE, pin, 6, 0, text));
    }
}
