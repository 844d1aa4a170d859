// Stand-in for the consent service's error; the stand-in never fails, so none is made.
package com.google.android.ump;

/**
 * Unlike the real error, carries no code or message.
 */
public class FormError {
}
