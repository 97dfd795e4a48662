package ir.ixrito.banobatpatient.models;

/**
 * A named entry picked from a list, such as a city; stored as JSON in MainPreferences.
 */
public class Item {

    private int id;
    private String name;

    public Item(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
