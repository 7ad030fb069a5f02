package it.brasabex.eletronicpayment.fabrick;

/**
 * The app a device registers for; its name goes to the service with the registration.
 */
public enum Platform {
    WYNOTE,
    WENDYORDER
}
