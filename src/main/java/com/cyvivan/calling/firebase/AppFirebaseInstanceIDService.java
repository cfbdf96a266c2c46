/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.cyvivan.calling.firebase;

public class AppFirebaseInstanceIDService {

}
