package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.parser.dataobjects.InstructionType;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

/**
 * Represents a condition to check on a recipe: if it matches the condition,
 * an adjective is used to describe the recipe.
 */
public abstract class Condition {

    // The adjective to use if this conditions matches a recipe:
    String label;

    // The type of instruction on which to check the condition:
    InstructionType instructionType;

    // The threshold value on which to check:
    Integer threshold;

    // C'tor: create a new Condition, with the specified values.
    Condition(InstructionType instructionType, Integer threshold, String label) {
        this.instructionType = instructionType;
        this.threshold = threshold;
        this.label = label;
    }

    // Gets the actual value of the specific instructioncode in the recipe.
    Integer valueFor(String instruction,Recipe recipe) {
        // 0 is the result for any description without a matching parameter.
        Integer value = 0;
        // A switch on a null enum throws NullPointerException, so unknown descriptions must return
        // here first.
        if(RecipeParameter.fromDescription(instruction)==null){
            return value;
        }
        // PRODUCT_NUMBER has no case, so it keeps the value 0.
        switch (RecipeParameter.fromDescription(instruction)) {
            case TASTE:
                value = recipe.getTaste();
                break;
            case AMOUNT:
                value = recipe.getAmount();
                break;
            case AROMA:
                value = recipe.getAroma();
                break;
            case TEMPERATURE:
                value = recipe.getTemprature();
                break;
            case MILK:
                value = recipe.getMilk();
                break;
        }

        return value;
    }

    // Answers true if the value of the specific instruction in the recipe matches
    // the condition.
    abstract boolean matches(Recipe recipe);
}
