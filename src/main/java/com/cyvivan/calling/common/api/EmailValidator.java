package com.cyvivan.calling.common.api;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address typed into the payment form.
 */
public class EmailValidator {

    /**
     * A local part of letters, digits and . _ % + -, one "@", then a domain of at least two
     * labels whose last label has two or more letters, e.g. "ann.lee@mail.example".
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }
}
