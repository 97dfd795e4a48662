package stubs.server;

import android.icu.text.DateFormatSymbols;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's booking endpoints. A doctor's turns come from the weekly schedule in
 * seed/booking.json (days, hours, turn length, prices) and today's date in the Persian calendar;
 * a turn that is held (state.reservations, until its minutes run out) or booked
 * (state.appointments, which "my appointments" lists) is not free. The payment gateway is a
 * billing service: its stand-in takes no money and always answers unpaid.
 */
class BookingRoutes {

    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");
    /** How many days ahead the reservation status looks for a free turn. */
    private static final int DAYS_AHEAD = 60;

    static void register(StubServer server) {
        server.route("GET", "/api/public/doctors/{ssid}/{serviceId}/reservation/status", call -> {
            JsonObject schedule = schedule(call.state, call.path("ssid"));
            if (schedule == null) return new StubServer.Reply(404, "{}");
            JsonObject reply = new JsonObject();
            reply.addProperty("IsDoctorAvailable", schedule.get("IsDoctorAvailable").getAsBoolean());
            if (!schedule.get("IsDoctorAvailable").getAsBoolean()) return StubServer.Reply.ok(reply);
            Calendar day = today();
            List<String[]> free = freeTurns(call.state, schedule, day);
            for (int i = 1; i < DAYS_AHEAD && free.isEmpty(); i++) {
                day.add(Calendar.DATE, 1);
                free = freeTurns(call.state, schedule, day);
            }
            reply.addProperty("HaveAvailableTurns", !free.isEmpty());
            if (free.isEmpty()) return StubServer.Reply.ok(reply);
            String type = schedule.get("ReservationType").getAsString();
            reply.addProperty("ReservationType", type);
            if (type.equals("FirstAvailable")) {
                JsonObject turn = new JsonObject();
                turn.addProperty("DayOfWeek", weekday(day));
                turn.addProperty("Date", format(day));
                turn.addProperty("StartTime", free.get(0)[0]);
                turn.addProperty("EndTime", free.get(0)[1]);
                reply.add("FirstAvailableTurn", turn);
            } else {
                reply.addProperty("FirstTurnDate", format(day));
            }
            return StubServer.Reply.ok(reply);
        });

        server.route("GET", "/api/public/turns/{ssid}/{serviceId}/{date}/bookableturns", call -> {
            JsonObject schedule = schedule(call.state, call.path("ssid"));
            Calendar day = parse(call.path("date"));
            if (schedule == null || day == null) return new StubServer.Reply(404, "{}");
            JsonArray turns = new JsonArray();
            for (String[] free : freeTurns(call.state, schedule, day)) {
                JsonObject turn = new JsonObject();
                turn.addProperty("StartTime", free[0]);
                turn.addProperty("EndTime", free[1]);
                turns.add(turn);
            }
            return StubServer.Reply.ok(turns);
        });

        // Holds a free turn for the signed-in user for the schedule's ExpiredIPAMinutes.
        server.route("POST", "/api/public/turns/reservation", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            JsonObject schedule = schedule(call.state, call.form("ServiceSupplyId"));
            Calendar day = parse(call.form("Date"));
            if (schedule == null || day == null) return new StubServer.Reply(400, "{}");
            if (!isFree(call.state, schedule, day, call.form("StartTime"))) {
                return StubServer.Reply.error(-9, "این نوبت دیگر خالی نیست، لطفا نوبت دیگری انتخاب کنید");
            }
            int minutes = schedule.get("ExpiredIPAMinutes").getAsInt();
            JsonObject hold = new JsonObject();
            hold.addProperty("ServiceSupplyId", schedule.get("ServiceSupplyId").getAsInt());
            hold.addProperty("Date", format(day));
            hold.addProperty("StartTime", call.form("StartTime"));
            hold.addProperty("EndTime", call.form("EndTime"));
            hold.addProperty("NationalCode", user.get("NationalCode").getAsString());
            hold.addProperty("ReservationDateTime", LocalDateTime.now().toString());
            hold.addProperty("ExpiresAt", System.currentTimeMillis() + minutes * 60_000L);
            call.state.getAsJsonArray("reservations").add(hold);

            JsonObject payment = new JsonObject();
            payment.add("PrePaymentAmount", schedule.get("PrePaymentAmount"));
            payment.add("AppointmentAmount", schedule.get("AppointmentAmount"));
            JsonObject reply = new JsonObject();
            reply.add("PaymentStatus", payment);
            reply.addProperty("ExpiredIPAMinutes", minutes);
            reply.addProperty("ReservationDateTime", hold.get("ReservationDateTime").getAsString());
            return StubServer.Reply.ok(reply);
        });

        server.route("POST", "/api/public/turns/cancel", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            JsonObject hold = hold(call, user);
            if (hold == null) return StubServer.Reply.error(-1, "نوبتی برای لغو پیدا نشد");
            call.state.getAsJsonArray("reservations").remove(hold);
            JsonObject reply = new JsonObject();
            reply.addProperty("Message", "نوبت انتخاب شده لغو شد");
            return StubServer.Reply.ok(reply);
        });

        // Books a held turn, for the user or for the person whose details the form carries.
        server.route("POST", "/api/public/turns/finalbookappointment", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            JsonObject hold = hold(call, user);
            if (hold == null) return StubServer.Reply.error(-2, "زمان رزرو موقت این نوبت به پایان رسیده است");
            call.state.getAsJsonArray("reservations").remove(hold);
            if (!call.state.has("appointments")) call.state.add("appointments", new JsonArray());
            JsonArray appointments = call.state.getAsJsonArray("appointments");
            int id = 1;
            for (JsonElement e : appointments) id = Math.max(id, e.getAsJsonObject().get("Id").getAsInt() + 1);

            JsonObject schedule = schedule(call.state, hold.get("ServiceSupplyId").getAsString());
            JsonObject doctor = doctor(call.state, hold.get("ServiceSupplyId").getAsInt());
            Calendar day = parse(hold.get("Date").getAsString());
            boolean paid = "2".equals(call.form("PaymentStatus"));
            JsonObject appointment = new JsonObject();
            appointment.addProperty("Id", id);
            appointment.addProperty("ReservationDate", format(today()));
            appointment.addProperty("Date", hold.get("Date").getAsString());
            appointment.addProperty("StartTime", hold.get("StartTime").getAsString());
            appointment.addProperty("EndTime", hold.get("EndTime").getAsString());
            appointment.addProperty("Status", 0);
            appointment.addProperty("DoctorName", doctor == null ? "" : doctor.get("Name").getAsString());
            appointment.addProperty("DoctorExpertiseCategory", doctor == null || doctor.get("ExpertiseCategory").isJsonNull()
                    ? "" : doctor.get("ExpertiseCategory").getAsString());
            appointment.addProperty("DayOfWeek", weekday(day));
            appointment.addProperty("Rate", 0);
            appointment.addProperty("NationalCode", "true".equals(call.form("IsForCurrentUser"))
                    ? user.get("NationalCode").getAsString() : call.form("NationalCode"));
            appointment.addProperty("ServiceSupplyId", hold.get("ServiceSupplyId").getAsInt());
            appointment.addProperty("InsuranceId", call.form("InsuranceId"));
            appointment.addProperty("InsuranceNumber", call.form("InsuranceNumber"));
            appointment.addProperty("PaymentStatus", paid ? 2 : 0);
            appointments.add(appointment);

            JsonObject reply = new JsonObject();
            reply.addProperty("Message", paid ? "نوبت شما ثبت شد و منتظر پرداخت است" : "نوبت شما با موفقیت ثبت شد");
            reply.addProperty("AppointmentId", id);
            reply.addProperty("TimeToPayment", paid ? schedule.get("TimeToPayment").getAsInt() : 0);
            reply.addProperty("QueueNumber", queueNumber(schedule, hold.get("StartTime").getAsString()));
            return StubServer.Reply.ok(reply);
        });

        // Removes a booked turn that still waits for its payment.
        server.route("POST", "/api/public/turns/removeNotPayed", call -> {
            if (server.userByToken(call) == null) return new StubServer.Reply(401, "{}");
            JsonObject appointment = appointment(call.state, call.form("AppointmentId"));
            if (appointment == null || appointment.get("PaymentStatus").getAsInt() != 2) {
                return StubServer.Reply.error(-1, "نوبت پرداخت نشده‌ای با این شناسه پیدا نشد");
            }
            call.state.getAsJsonArray("appointments").remove(appointment);
            JsonObject reply = new JsonObject();
            reply.addProperty("Message", "نوبت حذف شد");
            return StubServer.Reply.ok(reply);
        });

        // Whether the person with this national code has an account, and who they are.
        server.route("GET", "/api/public/users/newuser/{nc}/status", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            JsonObject person = server.user(call.path("nc"));
            JsonObject reply = new JsonObject();
            reply.addProperty("ExistUser", person != null);
            reply.addProperty("FirstName", person == null ? "" : person.get("Name").getAsString());
            reply.addProperty("LastName", person == null ? "" : person.get("Family").getAsString());
            String gender = person == null ? "" : person.get("Gender").getAsString();
            reply.addProperty("Gender", gender.isEmpty() ? 0 : Integer.parseInt(gender));
            reply.addProperty("Mobile", person == null ? "" : person.get("Mobile").getAsString());
            reply.addProperty("IsCurrentUser", user.get("NationalCode").getAsString().equals(call.path("nc")));
            return StubServer.Reply.ok(reply);
        });

        // The gateway's pages answer "Err-<why>", the text the app reads off the page.
        server.route("GET", "/public/payment", call -> {
            JsonObject appointment = appointment(call.state, call.form("turnId"));
            return page(appointment == null ? "Err-نوبت پیدا نشد"
                    : "Err-پرداخت " + call.form("price") + " تومان انجام نشد");
        });
        server.route("GET", "/public/payment/PaymentWallet", call ->
                page("Err-افزایش اعتبار " + call.form("price") + " تومان انجام نشد"));
    }

    private static StubServer.Reply page(String text) {
        String html = "<html><body>" + text + "</body></html>";
        return StubServer.Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static JsonObject schedule(JsonObject state, String serviceSupplyId) {
        for (JsonElement e : state.getAsJsonArray("schedules")) {
            if (e.getAsJsonObject().get("ServiceSupplyId").getAsString().equals(serviceSupplyId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject doctor(JsonObject state, int serviceSupplyId) {
        for (JsonElement e : state.getAsJsonArray("doctors")) {
            if (e.getAsJsonObject().get("ServiceSupplyId").getAsInt() == serviceSupplyId) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject appointment(JsonObject state, String id) {
        if (!state.has("appointments") || id == null) return null;
        for (JsonElement e : state.getAsJsonArray("appointments")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's unexpired hold that the form names by doctor, date, start and reservation time. */
    private static JsonObject hold(StubServer.Call call, JsonObject user) {
        Calendar day = parse(call.form("Date"));
        if (day == null) return null;
        for (JsonElement e : holds(call.state)) {
            JsonObject hold = e.getAsJsonObject();
            if (hold.get("ServiceSupplyId").getAsString().equals(call.form("ServiceSupplyId"))
                    && hold.get("Date").getAsString().equals(format(day))
                    && hold.get("StartTime").getAsString().equals(call.form("StartTime"))
                    && hold.get("ReservationDateTime").getAsString().equals(call.form("ReservationTime"))
                    && hold.get("NationalCode").equals(user.get("NationalCode"))) {
                return hold;
            }
        }
        return null;
    }

    /** The holds whose minutes have not run out; the others are dropped. */
    private static JsonArray holds(JsonObject state) {
        JsonArray holds = state.getAsJsonArray("reservations");
        Iterator<JsonElement> it = holds.iterator();
        while (it.hasNext()) {
            if (it.next().getAsJsonObject().get("ExpiresAt").getAsLong() <= System.currentTimeMillis()) it.remove();
        }
        return holds;
    }

    /** Every turn of the schedule's day, as {start, end} in "HH:mm". */
    private static List<String[]> turns(JsonObject schedule) {
        List<String[]> turns = new ArrayList<>();
        int step = schedule.get("TurnMinutes").getAsInt();
        int end = minutes(schedule.get("ToTime").getAsString());
        for (int t = minutes(schedule.get("FromTime").getAsString()); t + step <= end; t += step) {
            turns.add(new String[]{time(t), time(t + step)});
        }
        return turns;
    }

    /** The day's turns that are neither held nor booked; none before today or off the schedule's days. */
    private static List<String[]> freeTurns(JsonObject state, JsonObject schedule, Calendar day) {
        List<String[]> free = new ArrayList<>();
        if (day.before(today()) || !worksOn(schedule, day)) return free;
        for (String[] turn : turns(schedule)) {
            if (!taken(holds(state), schedule, day, turn[0])
                    && !(state.has("appointments") && taken(state.getAsJsonArray("appointments"), schedule, day, turn[0]))) {
                free.add(turn);
            }
        }
        return free;
    }

    private static boolean worksOn(JsonObject schedule, Calendar day) {
        for (JsonElement weekday : schedule.getAsJsonArray("Days")) {
            if (weekday.getAsString().equals(weekday(day))) return true;
        }
        return false;
    }

    private static boolean taken(JsonArray turns, JsonObject schedule, Calendar day, String start) {
        for (JsonElement e : turns) {
            JsonObject turn = e.getAsJsonObject();
            if (turn.has("ServiceSupplyId") && turn.get("ServiceSupplyId").equals(schedule.get("ServiceSupplyId"))
                    && turn.get("Date").getAsString().equals(format(day)) && turn.get("StartTime").getAsString().equals(start)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFree(JsonObject state, JsonObject schedule, Calendar day, String start) {
        for (String[] turn : freeTurns(state, schedule, day)) {
            if (turn[0].equals(start)) return true;
        }
        return false;
    }

    private static int queueNumber(JsonObject schedule, String start) {
        List<String[]> turns = turns(schedule);
        for (int i = 0; i < turns.size(); i++) {
            if (turns.get(i)[0].equals(start)) return i + 1;
        }
        return -1;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String time(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Today at midnight, in the Persian calendar. */
    private static Calendar today() {
        Calendar today = Calendar.getInstance(PERSIAN);
        today.setTimeInMillis(System.currentTimeMillis());
        return parse(format(today));
    }

    /** A Persian "Y-M-D" or "Y/M/D" date, padded or not, with a 1-based month; null if it is none. */
    private static Calendar parse(String text) {
        if (text == null) return null;
        String[] parts = text.split("[-/]");
        if (parts.length != 3) return null;
        try {
            Calendar day = Calendar.getInstance(PERSIAN);
            day.clear();
            day.setLenient(false);
            day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            day.getTimeInMillis();
            day.setLenient(true);
            return day;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "YYYY/MM/DD" with a 1-based month. */
    private static String format(Calendar day) {
        return String.format(Locale.US, "%04d/%02d/%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
    }

    private static String weekday(Calendar day) {
        return new DateFormatSymbols(day, PERSIAN).getWeekdays()[day.get(Calendar.DAY_OF_WEEK)];
    }
}
