package it.brasabex.eletronicpayment.dojo.models;

/**
 * Asks whoever runs the payment to check the customer's signature. Both methods are called on
 * the UI thread; signature is what VerificationSignatureWorker takes back with the answer.
 */
public interface IVerificationSignature {
    void ShowConfirmSignature(String signature);

    void dismissConfirm();
}
