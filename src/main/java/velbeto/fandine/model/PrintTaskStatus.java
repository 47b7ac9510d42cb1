package velbeto.fandine.model;

/**
 * Progress of one print task on this device: 0 waiting, 1 printing, 2 printed. Equal by task id.
 */
public class PrintTaskStatus {
    private String id;
    private int status;

    public PrintTaskStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrintTaskStatus)) return false;
        return id != null ? id.equals(((PrintTaskStatus) o).id) : ((PrintTaskStatus) o).id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
