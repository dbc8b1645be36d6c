/*
 * Wraps a single Ds, and toString nests the Ds string inside its own.
 */
package elmevo.kyc.verify.models;

public class DynamicForm {
    private Ds ds;

    public Ds getDs() {
        return ds;
    }

    public void setDs(Ds ds) {
        this.ds = ds;
    }

    @Override
    public String toString() {
        return "ClassPojo [ds = " + ds + "]";
    }
}
