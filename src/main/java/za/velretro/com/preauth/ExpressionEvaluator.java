/*
 * Evaluates boolean expressions built from the tokens true and false joined by OR, AND, NOT and
 * parentheses. evalInfix reorders the infix tokens into postfix using an operator stack, then runs
 * the postfix on a value stack. Both stacks are local to each call. Errors are logged, and the
 * caller gets partial output or false.
 */
package za.velretro.com.preauth;

import java.util.ArrayList;
import java.util.Stack;

import za.velretro.com.Util.AppLogger;

public final class ExpressionEvaluator {
    /**
     * contains uses equals, so only the exact upper-case tokens count as operators.
     */
    private static final ArrayList operators = new OperatorList();

    /* Helper function: precedence of a given operator (OR, AND, NOT); higher is higher precedence */
    private static int operatorPrecedence(String op)
    {
        // Non-operators rank 0. convert2Postfix only ranks operators, because "(" is excluded
        // before peeking.
        int cRet = 0;

        if (op.equals("OR"))
            cRet = 1;
        else if (op.equals("AND"))
            cRet = 2;
        else if (op.equals("NOT"))
            cRet = 3;

        return cRet;
    }

    /* Input: infix expression; Output: postfix expression */
    public static String[] convert2Postfix(String[] vsInfixExpr) {
        Stack m_stack = new Stack();
        ArrayList vsRet = new ArrayList();

        try {
            for (String sNext : vsInfixExpr) {

                if (isOperator(sNext)) {
                    // Popping on >= makes equal precedence left-associative. For "true OR false
                    // AND true", AND outranks OR and stays stacked, which gives true false true
                    // AND OR.
                    while (!m_stack.isEmpty() && !"(".equals(m_stack.peek()) &&
                            operatorPrecedence((String) m_stack.peek()) >= operatorPrecedence(sNext) )
                        vsRet.add(m_stack.pop());
                    m_stack.push(sNext);
                } else if ("(".equals(sNext)) {
                    m_stack.push(sNext);
                } else if (")".equals(sNext)) {
                    while (!m_stack.isEmpty() && !"(".equals(m_stack.peek()))
                        vsRet.add(m_stack.pop());
                    // Drops the matching "(" without output; an unmatched ")" is skipped.
                    if (!m_stack.isEmpty())
                        m_stack.pop();
                } else {
                    vsRet.add(sNext);
                }
            }
            // Leftover operators are flushed in stack order. An unclosed "(" also lands in the
            // output, where evaluatePostfix ignores it.
            while (!m_stack.empty()) {
                vsRet.add(m_stack.pop());
            }
        } catch (Exception ex) {
            // After a failure, the tokens converted so far are still returned.
            AppLogger.e("EvalInfixExpression", ex.getMessage());
        }
        return (String[])vsRet.toArray(new String[vsRet.size()]);
    }

    /* Input: infix expression; Output: infix expression evaluated */
    public static Boolean evalInfix(String[] vsInfixExpr) {
        String[] vsPostfixExpr = convert2Postfix(vsInfixExpr);

        return evaluatePostfix(vsPostfixExpr);

    }

    /* Input: Postfix operation; Output: Postfix operation evaluated */
    public static Boolean evaluatePostfix(String[] vsPostfixExpr) {
        // Returned when evaluation throws, such as on empty input or too few operands.
        Boolean cRet = false;
        try {
            Stack m_stack = new Stack();
            //parse the postfix expression
            for (String sNext : vsPostfixExpr) {
                // if current token is a boolean operand, push it to the data stack
                if ("true false".indexOf(sNext) >= 0) {
                    Boolean val = false;
                    if (sNext.equals("true")) {
                        val = true;
                    }
                    m_stack.push(val);
                } else if (isOperator(sNext)) { // else if current token is an operator
                    // pop the operands from the data stack
                    Boolean operand1,operand2;

                    if (sNext.equals("AND")) {
                        // The right operand was pushed last, so it is popped first.
                        operand2 = (Boolean) m_stack.pop();
                        operand1 = (Boolean) m_stack.pop();
                        m_stack.push((operand1 && operand2));
                    } else if (sNext.equals("OR")) {
                        operand2 = (Boolean) m_stack.pop();
                        operand1 = (Boolean) m_stack.pop();
                        m_stack.push((operand1 || operand2));
                    } else if (sNext.equals("NOT")) {
                        operand1 = (Boolean) m_stack.pop();
                        m_stack.push(!operand1);
                    }

                }
            }

            // The top value is the result; any values left below it are ignored.
            cRet = (Boolean) m_stack.pop();
        } catch(Exception ex) {
            AppLogger.e("EvalInfixExpression", ex.getMessage());
        }
        return cRet;
    }

    public static boolean isOperator(String sToken) {
        return operators.contains(sToken);
    }
}
