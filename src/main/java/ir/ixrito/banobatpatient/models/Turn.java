/*
 * Mutable time slot holding a start and an end time as strings. Nothing here checks that the end
 * comes after the start.
 */
package ir.ixrito.banobatpatient.models;

public class Turn {

    private String StartTime;
    private String EndTime;

    public Turn(String startTime, String endTime) {
        StartTime = startTime;
        EndTime = endTime;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
