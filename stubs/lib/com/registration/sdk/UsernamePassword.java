package com.registration.sdk;

/* Stand-in for the SIM registration SDK: the credentials of a registered SIM (see RegistrationClient). */
public class UsernamePassword {
    public String username;
    public String password;
}
