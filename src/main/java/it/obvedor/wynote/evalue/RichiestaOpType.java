/*
 * Three request modes decoded from an integer: 1 gives A_RICHIESTA, 2 gives SEMPRE, anything else
 * gives MAI.
 */
package it.obvedor.wynote.evalue;

public enum RichiestaOpType {
    MAI,
    A_RICHIESTA,
    SEMPRE;

    public static RichiestaOpType fromValue(int value) {
        switch (value) {
            case 1:
                return A_RICHIESTA;
            case 2:
                return SEMPRE;
            default:
                return MAI;
        }
    }
}
