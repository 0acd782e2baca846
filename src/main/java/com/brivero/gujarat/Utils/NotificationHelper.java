/*
 * Declares an empty helper class with no fields or methods.
 */
package com.brivero.gujarat.Utils;

public class NotificationHelper {
}
