/*
 * Declares a FileProvider subclass that adds nothing to the inherited behaviour.
 */
package ir.ixrito.banobatpatient.extended;

import android.support.v4.content.FileProvider;

public class MyGenericFileProvider extends FileProvider
{

}
