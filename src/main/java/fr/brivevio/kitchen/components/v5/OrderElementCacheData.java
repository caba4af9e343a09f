package fr.brivevio.kitchen.components.v5;

/**
 * Cached status and valid flag of one order element (line, item or supplement), keyed by its id.
 */
public class OrderElementCacheData {

    private final int id;
    private String status;
    private boolean valid;

    public OrderElementCacheData(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
