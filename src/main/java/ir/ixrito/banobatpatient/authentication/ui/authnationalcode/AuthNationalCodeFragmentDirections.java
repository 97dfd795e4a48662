/*
 * Builds navigation directions for the end_action move, making a new object on each call to
 * endAction, with no arguments to pass. Two EndAction objects are equal whenever their action ids
 * match, which holds for every instance, so equals and hashCode agree across calls.
 */
package ir.ixrito.banobatpatient.authentication.ui.authnationalcode;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import ir.ixrito.banobatpatient.R;

import java.util.HashMap;

public class AuthNationalCodeFragmentDirections {
    public static EndAction endAction() {
        return new EndAction();
    }

    public static class EndAction implements NavDirections {
        private final HashMap arguments = new HashMap();

        @Override
        public Bundle getArguments() {
            // A new empty Bundle is made on each call, so a caller that fills it does not affect
            // later calls.
            Bundle bundle = new Bundle();
            return bundle;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            EndAction that = (EndAction) object;
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            // Must only depend on what equals() compares
            int result = 1;
            return 31 * result + getActionId();
        }

        @Override
        public String toString() {
            return "EndAction(actionId=" + getActionId() + "){}";
        }

        @Override
        public int getActionId() {
            return R.id.end_action;
        }
    }
}
