package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.parser.dataobjects.InstructionType;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

/**
 * A specific Condition which is matched when a certain parameter of the recipe is greater than a specific threshold.
 */
public class GreaterThanCondition extends Condition {

    // C'tor: create a new GreaterThanCondition with the specified properties
    GreaterThanCondition(InstructionType instructionType, Integer threshold, String label) {
        super(instructionType, threshold, label);
    }

    // Answers true if the value of the specific instruction in the recipe matches
    // the condition.
    @Override
    boolean matches(Recipe recipe) {
        // Water and Milk beverages never match, so they get no adjectives. getBeverageType must
        // not return null.
        if(recipe.getBeverageType().equals("Water") || recipe.getBeverageType().equals("Milk")){
            return false;
        }
        Integer value = valueFor(instructionType.getDescription(),recipe);
        // Strict comparison: a value equal to the threshold does not match.
        return value != null && value > threshold;
    }
}
