/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.lorlavan.alvatia.quit_app_dialog;

public class QuitAppDialog {
}
