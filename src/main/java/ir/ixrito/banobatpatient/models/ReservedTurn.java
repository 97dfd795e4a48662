/*
 * Mutable record of a booked turn: the date, start and end times, the service supply id, the
 * reservation time as held locally and remotely, and its payment breakdown. Every field has a
 * getter and a setter. All fields are plain text except the id and the Pay object.
 */
package ir.ixrito.banobatpatient.models;

public class ReservedTurn {
    private String Date;
    private String StartTime;
    private String EndTime;
    private int ServiceSupplyId;
    /**
     * The two reservation timestamps are kept side by side as strings, and nothing here compares
     * or converts them.
     */
    private String LocalReservationDateTime;
    private String RemoteReservationDateTime;
    /**
     * Holds a Pay reference, so the total is whatever Pay computed when it was built.
     */
    private Pay PaymentStatus;

    public ReservedTurn(String date, String startTime, String endTime, int serviceSupplyId, String localReservationDateTime, String remoteReservationDateTime, Pay paymentStatus) {
        Date = date;
        StartTime = startTime;
        EndTime = endTime;
        ServiceSupplyId = serviceSupplyId;
        LocalReservationDateTime = localReservationDateTime;
        RemoteReservationDateTime = remoteReservationDateTime;
        PaymentStatus = paymentStatus;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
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

    public int getServiceSupplyId() {
        return ServiceSupplyId;
    }

    public void setServiceSupplyId(int serviceSupplyId) {
        ServiceSupplyId = serviceSupplyId;
    }

    public String getLocalReservationDateTime() {
        return LocalReservationDateTime;
    }

    public void setLocalReservationDateTime(String localReservationDateTime) {
        LocalReservationDateTime = localReservationDateTime;
    }

    public String getRemoteReservationDateTime() {
        return RemoteReservationDateTime;
    }

    public void setRemoteReservationDateTime(String remoteReservationDateTime) {
        RemoteReservationDateTime = remoteReservationDateTime;
    }

    public Pay getPaymentStatus() {
        return PaymentStatus;
    }

    /**
     * Pay has no setters, so swapping the whole object here is the only way to change the amounts.
     */
    public void setPaymentStatus(Pay paymentStatus) {
        PaymentStatus = paymentStatus;
    }
}
