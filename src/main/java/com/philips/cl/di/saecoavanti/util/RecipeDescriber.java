package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.content.res.Resources;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.InstructionType;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a recipe by returning a concise description. The description consists of one or more
 * adjectives describing the drink, followed by the name of the drink. The adjective(s) are based on
 * certain characteristics of the recipe, such as the aroma, the temperature, the prebrewing,
 * the quantity and the milk quantity.
 */
public class RecipeDescriber {

	/**
	 * Order matters: describe() uses only the first two conditions that match, in the order they
	 * are added below.
	 */
	private List<Condition> conditions;
	private Context context;

	/**
	 * Create a new RecipeDescriber, with specified and localized descriptions
	 * for coffee conditions
	 */
	public RecipeDescriber(Context context) {
		this.context = context;
		System.out.println("language code is :"+this.context.getResources().getConfiguration().locale.getLanguage());
		Resources res = context.getResources();

		// Define the conditions which will lead to a description:
		// Aroma type:
		InstructionType aromaInstruction = new InstructionType();
		aromaInstruction.setDescription(RecipeParameter.AROMA
				.getDescription());
		Condition aromaticLarge = new GreaterThanCondition(aromaInstruction,
				4, res.getString(R.string.ADJECTIVE_AROMATIC_LARGE));
		Condition aromaticSmall = new LessThanCondition(aromaInstruction, 2,
				res.getString(R.string.ADJECTIVE_AROMATIC_SMALL));

		// Aroma matches above 4 or below 2, so values 2 to 4 give no aroma adjective.
		conditions = new ArrayList<Condition>();
		conditions.add(aromaticLarge);
		conditions.add(aromaticSmall);

		// Temperature type:
		InstructionType waterTemperatureInstruction = new InstructionType();
		waterTemperatureInstruction
				.setDescription(RecipeParameter.TEMPERATURE.getDescription());
		// Both temperature conditions use threshold 1, so only the value 1 itself produces no
		// adjective. Prebrewing below works the same way.
		Condition temperatureLow = new LessThanCondition(waterTemperatureInstruction,
				1, res.getString(R.string.ADJECTIVE_TEMP_LOW));
		Condition temperatureHigh = new GreaterThanCondition(
				waterTemperatureInstruction, 1,
				res.getString(R.string.ADJECTIVE_TEMP_HIGH));
		conditions.add(temperatureLow);
		conditions.add(temperatureHigh);

		// Prebrewing type:
		InstructionType prebrewingVolumeInstruction = new InstructionType();
		prebrewingVolumeInstruction.setDescription(RecipeParameter.TASTE
				.getDescription());
		Condition prebrewingVolumeLow = new LessThanCondition(
				prebrewingVolumeInstruction, 1, res
						.getString(R.string.ADJECTIVE_PREBREWING_SMALL));
		Condition prebrewingVolumeHigh = new GreaterThanCondition(
				prebrewingVolumeInstruction, 1, res
						.getString(R.string.ADJECTIVE_PREBREWING_LARGE));

		conditions.add(prebrewingVolumeLow);
		conditions.add(prebrewingVolumeHigh);

		// Quantity type
		InstructionType volumeInstruction = new InstructionType();
		volumeInstruction.setDescription(RecipeParameter.AMOUNT
				.getDescription());
		// Quantities from 40 to 70 give no quantity adjective.
		Condition largeVolume = new GreaterThanCondition(volumeInstruction,
				70, res.getString(R.string.ADJECTIVE_QUANTITY_LARGE));
		Condition volumeSmall = new LessThanCondition(volumeInstruction,
				40, res.getString(R.string.ADJECTIVE_QUANTITY_SMALL));
		conditions.add(largeVolume);
		conditions.add(volumeSmall);

		// Milk type
		InstructionType milkInstruction = new InstructionType();
		milkInstruction.setDescription(RecipeParameter.MILK.getDescription());
		// Milk has only a "large" condition, matching above 65.
		Condition milkLarge = new GreaterThanCondition(milkInstruction, 65,
				res.getString(R.string.ADJECTIVE_MILK_LARGE));

		conditions.add(milkLarge);
	}

	/**
	 * Describe a recipe by returning a concise description, as in "starker grosser Schwarzer".
	 *
	 * @param recipe
	 *            The recipe to describe.
	 * @return The String describing the recipe, by using one or two adjectives,
	 *         and the recipe name.
	 */
	public String describe(Recipe recipe) {
		StringBuilder builder = new StringBuilder();
		int stringCount = 0;
		// Example: aroma 5, temperature 2 and amount 30 give the aroma and temperature labels; the
		// small-quantity label is never reached.
		for (Condition condition : conditions) {
			if (condition.matches(recipe)) {
				if (stringCount == 0) {
					builder.append(condition.label);
				} else {

					String lang = context.getResources().getConfiguration().locale.getLanguage();
					// For ru and de, labels are joined with no separator. Other languages get ", "
					// between them.
					if (lang.equals("ru") || lang.equals("de")) {
						builder = new StringBuilder(builder + condition.label);
					}else {
						builder = new StringBuilder(String.format(builder + ", %s",
								condition.label));
					}
				}
				stringCount++;
			}
			// At most two adjectives are used.
			if (stringCount >= 2) {
				break;
			}
		}

		// The space separates adjectives from the name and is skipped when no condition matched.
		if (builder.length() > 0) {
			builder.append(' ');
		}
		// getCoffeeName must not return null; the name is always lowercased.
		builder.append(recipe.getCoffeeName().toLowerCase());
		return builder.toString();
	}
}
