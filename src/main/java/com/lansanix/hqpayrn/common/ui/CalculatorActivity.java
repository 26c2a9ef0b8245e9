/*
 * Implements an add-only calculator screen: digit, point, plus and delete buttons feed a
 * Calculator that keeps the input as a list of terms, each a DecimalNumber with the operator typed
 * after it. After every click, onClick reads back the expression text and a sum and shows both.
 * getResult rebuilds that sum from all terms each time by adding digits on stacks. Tapping the
 * confirm area parses the sum as a double and passes it to onAmountEntered, which subclasses
 * implement.
 */
package com.lansanix.hqpayrn.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ArrayListExtKt;
import com.lansanix.hqpayrn.common.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public abstract class CalculatorActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Holds every typed term for the life of the activity; each button handler changes it, and
     * both displays are re-read from it after every click.
     */
    private final Calculator calculator = new Calculator();
    /**
     * Created on first use by findViewCached; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Adapts the back-button callback to a one-View function; invoking it closes this
        // activity.
        class FinishClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
            FinishClickHandler() {super(1);}

            @Override
            public Unit invoke(View p1) {
                finishOnClick(p1);
                return Unit.INSTANCE;
            }
            public final void finishOnClick(View v) {
               Intrinsics.checkNotNullParameter(v, "it");
               CalculatorActivity.this.finish();
            }
        }
        setBackClickListener(new FinishClickHandler());
        ((TextView)findViewCached(R.id.calculator_0)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_1)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_2)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_3)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_4)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_5)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_6)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_7)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_8)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_9)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_point)).setOnClickListener(this);
        ((TextView)findViewCached(R.id.calculator_add)).setOnClickListener(this);
        ((ImageButton)findViewCached(R.id.calculator_clear)).setOnClickListener(this);
        ((RelativeLayout)findViewCached(R.id.calculator_sk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // getResult always yields digits, a point and digits, so parsing succeeds; with
                // nothing typed the text is "0.0", giving 0.0.
                double result = Double.parseDouble(getCalculator(CalculatorActivity.this).getResult());
                onAmountEntered(result);
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_calculator;
    }

    /**
     * A missing view is stored as null, so get returns null again and findViewById runs on every
     * later call for that id.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * Static accessor the anonymous confirm listener uses to reach the private calculator.
     */
    public static final Calculator getCalculator(CalculatorActivity activity) {
        return activity.calculator;
    }

    public abstract void onAmountEntered(double amount);

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Each known id maps to one calculator action; an unknown id changes nothing, but the
        // displays below are still refreshed.
        int id = v.getId();
        if (id == R.id.calculator_0) {
            this.calculator.appendDigit('0');
        } else if (id == R.id.calculator_1) {
            this.calculator.appendDigit('1');
        } else if (id == R.id.calculator_2) {
            this.calculator.appendDigit('2');
        } else if (id == R.id.calculator_3) {
            this.calculator.appendDigit('3');
        } else if (id == R.id.calculator_4) {
            this.calculator.appendDigit('4');
        } else if (id == R.id.calculator_5) {
            this.calculator.appendDigit('5');
        } else if (id == R.id.calculator_6) {
            this.calculator.appendDigit('6');
        } else if (id == R.id.calculator_7) {
            this.calculator.appendDigit('7');
        } else if (id == R.id.calculator_8) {
            this.calculator.appendDigit('8');
        } else if (id == R.id.calculator_9) {
            this.calculator.appendDigit('9');
        } else if (id == R.id.calculator_point) {
            this.calculator.appendPoint();
        } else if (id == R.id.calculator_add) {
            this.calculator.applyOperator(CalculatorActivity.Operator.ADD);
        } else if (id == R.id.calculator_clear) {
            this.calculator.deleteLast();
        }

        TextView process = (TextView)this.findViewCached(R.id.calculator_process);
        Intrinsics.checkNotNullExpressionValue(process, "calculator_process");
        process.setText(this.calculator.getExpression());
        TextView result = (TextView)this.findViewCached(R.id.calculator_result);
        Intrinsics.checkNotNullExpressionValue(result, "calculator_result");
        result.setText(this.calculator.getResult());
    }

    /**
     * One typed number as two digit stacks, most significant digit first. closed becomes true only
     * when deleting empties the integer part, and after that digits and a point are refused.
     */
    private static final class DecimalNumber {
        private final Stack<Integer> integerDigits = new Stack();
        private final Stack<Integer> fractionDigits = new Stack();
        private boolean hasPoint;
        private boolean closed;

        /**
         * Refuses a zero only while no point is typed and the first integer digit is 0, so "0"
         * followed by '0' stays "0"; after a point, or after a leading "5", zeros are accepted.
         */
        private final boolean canAcceptZero() {
            if (!hasPoint && !integerDigits.empty()) {
                Integer intDigit = integerDigits.get(0);
                if (intDigit != null && intDigit == 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Integer digits are unlimited; once a point is typed, at most two fraction digits fit, so
         * "3.25" takes no third.
         */
        private final boolean hasRoomForDigit() {
            return !hasPoint || fractionDigits.size() < 2;
        }

        // Adds the digits of add to result, aligned on the right, growing result to the left on carry
        private final void addDigits(
                Stack<Integer> result,
                Stack<Integer> add
        ) {
            while (result.size() < add.size()) {
                result.insertElementAt(0, 0);
            }

            int carry = 0;
            int index = 0;
            // index counts positions from the right end of result while idx walks add from its
            // last digit, so units line up with units.
            for (Iterator indices = RangesKt.downTo(add.size() - 1, 0).iterator(); indices.hasNext(); ++index) {
                int idx = ((IntIterator) indices).nextInt();
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                int sum = add.get(idx) + result.get(result.size() - index - 1) + carry;
                carry = sum / 10;
                result.set(result.size() - index - 1, sum % 10);
            }

            // Carry left after add's top digit moves into higher positions, inserting a leading 0
            // when result runs out. Example: [9,5] plus [7]: units 12 gives [9,2] carry 1; tens
            // 9+1 gives [0,2] carry 1; a new front digit gives [1,0,2], that is 102.
            for (index = add.size(); carry > 0; ++index) {
                if (result.size() <= index) {
                    result.insertElementAt(0, 0);
                }

                int left = result.get(result.size() - index - 1) + carry % 10;
                result.set(result.size() - index - 1, left % 10);
                carry /= 10;
                carry += left / 10;
            }

        }

        /**
         * Fraction digits are added first so that their carry can then go into the units. Example:
         * running sum 0.5 plus 2.75: [5] plus [7,5] gives fraction [2,5] carry [1]; integer [0]
         * plus [2] gives [2], plus the carry gives [3], so 3.25.
         */
        public final void accumulate(Stack<Integer> positiveResult, Stack<Integer> negativeResult, CalculatorActivity.Operator operator) {
            Intrinsics.checkNotNullParameter(positiveResult, "pResult");
            Intrinsics.checkNotNullParameter(negativeResult, "nResult");
            Intrinsics.checkNotNullParameter(operator, "operator");
            Stack<Integer> nFraction = null;
            if (hasPoint) {
                nFraction = addWithCarry(negativeResult, fractionDigits);
            }

            addDigits(positiveResult, integerDigits);
            if (nFraction != null) {
                addDigits(positiveResult, nFraction);
            }

        }

        /**
         * Returns true only for the first point on a number that is not closed; later calls leave
         * hasPoint set and return false.
         */
        public final boolean startDecimal() {
            if (closed) {
                return false;
            } else {
                boolean result = !hasPoint;
                hasPoint = true;
                return result;
            }
        }

        /**
         * Writes the number as typed, so "3." right after the point and "3.2" after one fraction
         * digit; a closed number writes nothing.
         */
        public final void appendTo(StringBuilder sb) {
            Intrinsics.checkNotNullParameter(sb, "sb");
            if (!closed) {
                Iterator<Integer> iterator = integerDigits.iterator();

                while(iterator.hasNext()) {
                    Integer digit = iterator.next();
                    sb.append(String.valueOf(digit.intValue()));
                }

                if (hasPoint) {
                    sb.append(".");
                    iterator = fractionDigits.iterator();

                    while(iterator.hasNext()) {
                        Integer digit = iterator.next();
                        sb.append(digit.intValue());
                    }
                }

            }
        }

        public final boolean isClosed() {
            return closed;
        }

        // Adds the digits of add to result, aligned on the left; returns the carry out, or null if none
        public final Stack<Integer> addWithCarry(Stack<Integer> result, Stack<Integer> add) {
            Intrinsics.checkNotNullParameter(result, "result");
            Intrinsics.checkNotNullParameter(add, "add");
            // Padding on the right leaves a fraction's value unchanged, e.g. [5] becomes [5,0].
            while(result.size() < add.size()) {
                result.push(0);
            }

            int carry = 0;
            Iterator indices = RangesKt.downTo(add.size() - 1, 0).iterator();

            while(indices.hasNext()) {
                int it = ((IntIterator) indices).nextInt();
                int sum = add.get(it) + result.get(it) + carry;
                carry = sum / 10;
                result.set(it, sum % 10);
            }

            Stack<Integer> carryStack;
            // Each position sums to at most 9+9+1, so the carry out is 0 or 1. Example: [5] plus
            // [7,5] gives [2,5] and returns [1].
            if (carry == 0) {
                carryStack = null;
            } else {
                carryStack = new Stack<>();
                carryStack.push(carry);
            }

            return carryStack;
        }

        /**
         * Deletes in reverse typing order: the last fraction digit, then the point, then integer
         * digits. Emptying the integer part sets closed, which deleteLast uses to drop the term.
         */
        public final void removeLast() {
            if (hasPoint) {
                if (!fractionDigits.empty()) {
                    fractionDigits.pop();
                } else {
                    hasPoint = false;
                }
            } else if (!integerDigits.empty()) {
                integerDigits.pop();
                closed = integerDigits.isEmpty();
            }

        }

        /**
         * Pushes digit - 48, the value of '0' to '9', onto the fraction stack once a point is
         * typed and onto the integer stack before that. Returns false with no change when closed,
         * when a zero is refused, or when two fraction digits are already held.
         */
        public final boolean pushDigit(char digit) {
            if (closed) {
                return false;
            } else if (digit == '0' && !canAcceptZero()) {
                return false;
            } else if (!hasRoomForDigit()) {
                return false;
            } else {
                (hasPoint ? fractionDigits : integerDigits).push((int)(digit - 48));
                return true;
            }
        }
    }

    /**
     * Pairs a number with the operator typed after it; NONE means the number is still the last
     * input and can take more digits.
     */
    private static final class Term {
        private final DecimalNumber number;
        private Operator operator;

        public Term(DecimalNumber number, CalculatorActivity.Operator operator) {
            Intrinsics.checkNotNullParameter(number, "number");
            Intrinsics.checkNotNullParameter(operator, "operator");
            this.number = number;
            this.operator = operator;
        }

        public final DecimalNumber getNumber() {
            return this.number;
        }

        public final CalculatorActivity.Operator getOperator() {
            return this.operator;
        }

        public final void setOperator(CalculatorActivity.Operator operator) {
            Intrinsics.checkNotNullParameter(operator, "<set-?>");
            this.operator = operator;
        }
    }

    private static final class Calculator {
        private final ArrayList<Term> terms = new ArrayList();

        /**
         * Continues the last number while it has no operator; otherwise, or with no terms, starts
         * a new term. Example: after "12+", '3' starts a term holding 3. A digit that pushDigit
         * refuses leaves the input unchanged.
         */
        public final void appendDigit(char c) {
            DecimalNumber number;
            Term term = ArrayListExtKt.end(this.terms);
            if (term != null) {
                number = term.getOperator() == CalculatorActivity.Operator.NONE ? term.getNumber() : null;
            } else {
                number = null;
            }

            if (number == null) {
                number = new DecimalNumber();
                this.terms.add(new Term(number, CalculatorActivity.Operator.NONE));
            }

            number.pushDigit(c);
        }

        /**
         * Sets the operator only on a last term that has none, so a second '+' in a row, or a '+'
         * before any digit, does nothing.
         */
        public final void applyOperator(CalculatorActivity.Operator operator) {
            Intrinsics.checkNotNullParameter(operator, "operator");
            Term lastTerm = ArrayListExtKt.end(this.terms);
            if ((lastTerm != null ? lastTerm.getOperator() : null) == CalculatorActivity.Operator.NONE) {
                lastTerm = ArrayListExtKt.end(this.terms);
                if (lastTerm != null) {
                    lastTerm.setOperator(operator);
                }
            }

        }

        /**
         * A point goes only onto a number still being typed; with no terms, or right after an
         * operator, nothing changes.
         */
        public final void appendPoint() {
            Term lastTerm = ArrayListExtKt.end(this.terms);
            CalculatorActivity.Operator lastOperator;
            if (lastTerm != null) {
                lastOperator = lastTerm.getOperator();
            } else {
                lastOperator = null;
            }

            if (lastOperator == CalculatorActivity.Operator.NONE) {
                lastTerm = ArrayListExtKt.end(this.terms);
                if (lastTerm != null) {
                    DecimalNumber number = lastTerm.getNumber();
                    if (number != null) {
                        number.startDecimal();
                    }
                }
            }

        }

        /**
         * Both sums start at [0] and every term is added in. Example: terms 12 and 3.5 give
         * integer [1,5] and fraction [5], so "15.5".
         */
        public final String getResult() {
            Stack<Integer> pResult = new Stack<>();
            pResult.push(0);
            Stack<Integer> nResult = new Stack<>();
            nResult.push(0);
            Iterator<Term> termIterator = terms.iterator();

            while(termIterator.hasNext()) {
                Term it = termIterator.next();
                it.getNumber().accumulate(pResult, nResult, it.getOperator());
            }

            StringBuilder sb = new StringBuilder();
            Iterator<Integer> digitIterator = pResult.iterator();

            while(digitIterator.hasNext()) {
                int digit = digitIterator.next().intValue();
                sb.append(digit);
            }

            sb.append(".");
            digitIterator = nResult.iterator();

            while(digitIterator.hasNext()) {
                int digit = digitIterator.next().intValue();
                sb.append(digit);
            }

            String text = sb.toString();
            Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
            return text;
        }

        /**
         * Rebuilds the typed text, e.g. "12+3.5", writing each operator's symbol after its number
         * and nothing for NONE.
         */
        public final String getExpression() {
            StringBuilder sb = new StringBuilder();
            Iterator<Term> termIterator = terms.iterator();

            while(termIterator.hasNext()) {
                Term it = termIterator.next();
                it.getNumber().appendTo(sb);
                if (it.getOperator() != CalculatorActivity.Operator.NONE) {
                    sb.append(it.getOperator().getSymbol());
                }
            }

            String text = sb.toString();
            Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
            return text;
        }

        /**
         * A trailing operator is cleared first; otherwise the last number loses its last character
         * and is removed once its integer part is empty. When end yields null, lastOperator is
         * null and the else branch's null check leaves everything as is.
         */
        public final void deleteLast() {
            Term lastTerm = ArrayListExtKt.end(this.terms);
            DecimalNumber closedNumber = null;
            CalculatorActivity.Operator lastOperator;
            if (lastTerm != null) {
                lastOperator = lastTerm.getOperator();
            } else {
                lastOperator = null;
            }

            if (lastOperator == CalculatorActivity.Operator.NONE) {
                lastTerm = ArrayListExtKt.end(this.terms);
                if (lastTerm != null) {
                    DecimalNumber number = lastTerm.getNumber();
                    if (number != null) {
                        number.removeLast();
                    }
                }

                lastTerm = ArrayListExtKt.end(this.terms);
                if (lastTerm != null) {
                    DecimalNumber number = lastTerm.getNumber();
                    if (number != null) {
                        closedNumber = number.isClosed() ? number : null;
                    }
                }

                if (closedNumber != null) {
                    ArrayListExtKt.removeEnd(this.terms);
                }
            } else {
                lastTerm = ArrayListExtKt.end(this.terms);
                if (lastTerm != null) {
                    lastTerm.setOperator(CalculatorActivity.Operator.NONE);
                }
            }

        }
    }

    /**
     * getExpression writes symbol after a number; NONE's empty symbol is never written because
     * getExpression skips NONE.
     */
    private static enum Operator {
        NONE(""), ADD("+"), REDUCE("-");
        private final String symbol;

        public final String getSymbol() {
            return this.symbol;
        }

        private Operator(String symbol) {
            this.symbol = symbol;
        }
    }
}
