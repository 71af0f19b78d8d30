package unnamed;

/**
 * One phone number of a contact; blank entries pad the contact list.
 */
public class ContactEntry {

    private final String name;
    private final String number;

    /**
     * Both fields are final. An entry never changes after construction.
     */
    public ContactEntry(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
