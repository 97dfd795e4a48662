/*
 * Immutable record of one appointment for a patient: when it was booked, its date and time range,
 * a status code, the doctor's name and expertise, the weekday and a rate. Dates and times stay as
 * strings, so comparing or ordering them depends on their text format.
 */
package ir.ixrito.banobatpatient.models;

public class PatientAppointment {
    private int id;
    private String reservationDate;
    private String date;
    private String startTime;
    private String endTime;
    /**
     * Status and rate are raw ints with no range check here.
     */
    private int status;
    private String doctorName;
    private String dayOfWeek;
    private String doctorExpertiseCategory;
    private int rate;

    /**
     * doctorExpertiseCategory comes before dayOfWeek here, the reverse of the field order, so
     * check the arguments by position.
     */
    public PatientAppointment(int id, String reservationDate, String date, String startTime, String endTime, int status, String doctorName, String doctorExpertiseCategory, String dayOfWeek, int rate) {
        this.id = id;
        this.reservationDate = reservationDate;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.doctorName = doctorName;
        this.doctorExpertiseCategory = doctorExpertiseCategory;
        this.dayOfWeek = dayOfWeek;
        this.rate = rate;
    }

    public int getId() {
        return id;
    }

    public String getReservationDate() {
        return reservationDate;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDoctorExpertiseCategory() {
        return doctorExpertiseCategory;
    }

    public int getRate() {
        return rate;
    }
}
