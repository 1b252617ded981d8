/*
 * Holds the three operator tokens that ExpressionEvaluator.isOperator matches by exact equality.
 */
package za.velretro.com.preauth;

import java.util.ArrayList;

final class OperatorList extends ArrayList {
    OperatorList() {
       add("OR");
       add("AND");
       add("NOT");
    }
}
