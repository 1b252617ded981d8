package com.registration.sdk;

/* Stand-in for the SIM registration SDK: thrown when the SIM is not registered (see RegistrationClient). */
public class NotRegisteredException extends Exception {
    public NotRegisteredException(String message) {
        super(message);
    }
}
