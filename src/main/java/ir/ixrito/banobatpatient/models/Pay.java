/*
 * Immutable payment breakdown holding a prepayment and the appointment amount, with their total
 * computed once.
 */
package ir.ixrito.banobatpatient.models;

public class Pay {
    private long PrePaymentAmount;
    private long AppointmentAmount;
    private long Price;

    public Pay(long prePaymentAmount, long appointmentAmount) {
        PrePaymentAmount = prePaymentAmount;
        AppointmentAmount = appointmentAmount;
        // The total is fixed at construction, so 20000 and 50000 give 70000. A sum past
        // Long.MAX_VALUE wraps silently.
        Price = prePaymentAmount + appointmentAmount;
    }

    public long getPrePaymentAmount() {
        return PrePaymentAmount;
    }

    public long getAppointmentAmount() {
        return AppointmentAmount;
    }

    public long getPrice() {
        return Price;
    }
}
