package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.parser.dataobjects.InstructionType;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

/**
 * A specific Condition which is matched when a certain parameter of the recipe is less than a specific threshold.
 */
public class LessThanCondition extends Condition {

    // C'tor: create a new LessThanCondition with the specified properties
    LessThanCondition(InstructionType instructionType, Integer threshold, String label) {
        super(instructionType, threshold, label);
    }

    // Answers true if the value of the specific instruction in the recipe matches
    // the condition.
    @Override
    boolean matches(Recipe recipe) {
        // As in GreaterThanCondition, Water and Milk beverages are excluded before any value is
        // read.
        if(recipe.getBeverageType().equals("Water") || recipe.getBeverageType().equals("Milk")){
            return false;
        }
        Integer value = valueFor(instructionType.getDescription(),recipe);
        // Strictly less: a value equal to the threshold is not a match.
        return value != null && value < threshold;
    }
}
