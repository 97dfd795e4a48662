/*
 * Icon, title and description for an error message. The no-arg form starts with a default icon,
 * and the binding class fills its title and description from string resources.
 */
package ir.ixrito.banobatpatient.models;

import butterknife.BindString;

import ir.ixrito.banobatpatient.R;

public class ErrorResult {
    /**
     * The three-arg constructor overwrites this default.
     */
    private int IconId = R.drawable.ic_help_black_24dp;

    /**
     * These fields are package-private so the binding class in the same package can assign them.
     */
    @BindString(R.string.we_are_sorry)
    String Title;

    @BindString(R.string.error_occurred_please_try_again)
    String Description;

    public ErrorResult() {
    }

    public ErrorResult(int iconId, String title, String description) {
        IconId = iconId;
        Title = title;
        Description = description;
    }

    public int getIconId() {
        return IconId;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }
}
