/*
 * Plain holder for one diagnosed unit's text, id, icon reference, state code and grade; setters
 * accept any value, and nothing checks one field against another.
 */
package ixlavik.dayun.app.androidn.domian;

/**
 * One ECU of the diagnosis: description, ECU id, icon, state (0 checking, 1 normal, 2 fault, 3 failed) and grade.
 */
public class DiagnoseDomain {

    private String description;
    private String ecuId;
    private int imageId;
    /**
     * Int fields default to zero, so a new instance that was never updated reads as state 0.
     */
    private int state;
    /**
     * A float with no range check; any bounds on the grade depend on whoever sets it.
     */
    private float grade;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEcuId() {
        return ecuId;
    }

    public void setEcuId(String ecuId) {
        this.ecuId = ecuId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }
}
