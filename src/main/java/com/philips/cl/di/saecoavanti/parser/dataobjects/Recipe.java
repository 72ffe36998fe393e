/*
 * Holds one beverage recipe with its fixed texts, cup data, favourite state and five slider
 * values: amount, aroma, milk, taste and temperature. Each slider getter returns the explicitly
 * set value if there is one. Otherwise it checks that the instruction type is present and reads
 * the number from the machine parameter linked to it by instruction type id. Equality, hashing and
 * ordering use only orderId, coffeeName and the favourite state. The copy constructor shares the
 * lists with its source.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import com.philips.cl.di.saecoavanti.util.RecipeParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Recipe implements Comparable<Recipe>, Serializable,Cloneable{
	private static final long serialVersionUID = 2331713558666797495L;
	private String source;
	private String aromaFixed;
	private String tasteFixed;
	private String beverageType;
	private String coffeeName;
	private String cupType;
	private Integer cupSize;
	private String favTitle;
	/**
	 * Stays -1 until setFavIconId is called.
	 */
	private int favIconId = -1;
	private String isDouble;
	/**
	 * The m-prefixed values are explicit overrides; null makes the matching getter fall back to
	 * the machine parameters.
	 */
	private Integer mAmount;
	private Integer mAroma;
	private Integer mMilk;
	private Integer milkMin;
	private Integer milkMax;
	private Integer coffeeMax;
	private Integer coffeeMin;
	private String cupDescription;
	private Integer mTaste;
	private Integer mTemprature;
	private List<Information> information = new ArrayList<Information>();
	private List<InfoType> infoType = new ArrayList<InfoType>();
	private List<InstructionType> instructionType = new ArrayList<InstructionType>();
	private boolean isFav = false;
	private List<MachineParameter> machineParameters = new ArrayList<MachineParameter>();
	private Integer orderId;
	private Integer id;
	private List<Step> step = new ArrayList<Step>();
	private Integer titleHorizontalOffset; 

	public boolean checkForSeekbarvalues(Recipe recipe){
		// Compares the raw fields, not the getter fallbacks: two nulls count as equal, a null
		// against a value does not, so mAmount 40 against null gives false.
		boolean amountEq = (mAmount != null&&recipe.mAmount!=null)?mAmount.equals(recipe.mAmount): mAmount == null && recipe.mAmount == null;
		boolean aromaEq = (mAroma != null&&recipe.mAroma!=null)?mAroma.equals(recipe.mAroma): mAroma == null && recipe.mAroma == null;
		boolean milkEq = (mMilk != null&&recipe.mMilk!=null)?mMilk.equals(recipe.mMilk): mMilk == null && recipe.mMilk == null;
		boolean tasteEq = (mTaste != null&&recipe.mTaste!=null)?mTaste.equals(recipe.mTaste): mTaste == null && recipe.mTaste == null;
		boolean tempratureEq = (mTemprature != null&&recipe.mTemprature!=null)?mTemprature.equals(recipe.mTemprature): mTemprature == null && recipe.mTemprature == null;
		return milkEq && amountEq && aromaEq && tasteEq && tempratureEq;
	}
	
	public String getAromaFixed() {
		return aromaFixed;
	}
	public String getBeverageType() {
		return beverageType;
	}
	public Integer getCoffeeMax() {
		return coffeeMax;
	}
	public Integer getCoffeeMin() {
		return coffeeMin;
	}
	public String getCoffeeName() {
		return coffeeName;
	}

	public String getCupDescription() {
		return cupDescription;
	}
	public Integer getCupSize() {
		return cupSize;
	}
	public String getCupType() {
		return cupType;
	}
	
	public int getFavIconId() {
		return favIconId;
	}

	public String getFavTitle() {
		return favTitle;
	}
	public Integer getId() {
		return id;
	}
	public List<InfoType> getInfoType() {
		return infoType;
	}
	public List<Information> getInformation() {
		return information;
	}
	public List<InstructionType> getInstructionType() {
		return instructionType;
	}
	public String getIsDouble() {
		return isDouble;
	}
	public List<MachineParameter> getMachineParameters() {
		return machineParameters;
	}
	public Integer getOrderId() {
		return orderId;
	}
	/**
	 * Returns an empty string when the first Information entry or its text is missing; the content
	 * itself may still be null.
	 */
	public String getRecipeName() {
		if(getInformation()==null||getInformation().isEmpty()||getInformation().get(0)==null||getInformation().get(0).getText()==null)
			return "";
		return getInformation().get(0).getText().getContent();
	}
	
	/**
	 * Returns an Integer flag, 1 only for the exact beverage type "Water", otherwise 0.
	 */
	public Integer hasHotWater() {
		if ("Water".equals(beverageType)) {
			return 1;
		}
		return 0;
	}
	public String getRecipeImageName(){
		if(getInformation()==null||getInformation().isEmpty()||getInformation().get(0)==null||getInformation().get(0).getMultimedia()==null||getInformation().get(0).getMultimedia().getContent()==null)
			return "";
		return getInformation().get(0).getMultimedia().getContent();
	}

	public String getSource() {
		return source;
	}
	public List<Step> getStep() {
		return step;
	}
	public String getTasteFixed() {
		return tasteFixed;
	}
	public Integer getTitleHorizontalOffset() {
		return titleHorizontalOffset;
	}
	// Looks up the machine parameter value belonging to the instruction type with the given description.
	public int getValueForParam(String descripation) {
		// The first instruction type with a matching description wins, and within it the first
		// machine parameter carrying its id; the stored string is parsed, so a non-numeric value
		// throws NumberFormatException.
		for (InstructionType instructionType : getInstructionType()) {
			if (instructionType.getDescription().equals(descripation)) {
				Integer instructionTypeId = instructionType.getId();
				for (MachineParameter machineParameter : getMachineParameters()) {
					if (machineParameter.getInstructionTypeId().equals(instructionTypeId)) {
						return Integer.parseInt(machineParameter.getValue());
					}

				}
			}
		}
		// A missing parameter gives 0, which cannot be told apart from a stored 0.
		return 0;
	}

	/**
	 * Uses the fields equals compares (orderId, coffeeName and the favourite state); any of them
	 * may be null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		// Example: orderId 3, coffeeName null, isFav true gives 31*0+3=3, then 31*3+0=93, then
		// 31*93+1=2884.
		result = prime * result + (orderId == null ? 0 : orderId);
		result = prime * result + (coffeeName == null ? 0 : coffeeName.hashCode());
		result = prime * result + (isFav ? 1 : 0);
		return result;
	}

	
	public boolean isDoubleRecipe(){
		// Only the exact lowercase "yes" counts; null or "Yes" gives false.
		return "yes".equals(isDouble);
	}
	public boolean isFav() {
		return isFav;
	}

	public void setAmount(Integer amount) {
		this.mAmount = amount;
	}
	
	public void setAroma(Integer aroma) {
		this.mAroma = aroma;
	}
	
	public void setCoffeeName(String beverageName) {
		this.coffeeName = beverageName;
	}

	public void setFavIconId(int favIconId) {
		this.favIconId = favIconId;
	}

	public void setFavTitle(String favTitle) {
		this.favTitle = favTitle;
	}

	public void setIsDouble(String isDouble) {
		this.isDouble = isDouble;
	}

	public void setIsFav(boolean isFav) {
		this.isFav = isFav;
	}

	public void setMilk(Integer milk) {
		this.mMilk = milk;
	}

	public void setRecipeName(String title) {
		if(getInformation()==null||getInformation().isEmpty()||getInformation().get(0)==null||getInformation().get(0).getText()==null)
			return;
		// Writes into the shared Information object, so copies made with the copy constructor see
		// the new name too.
		getInformation().get(0).getText().setContent(title);
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTaste(Integer taste) {
		this.mTaste = taste;
	}

	public void setTemprature(Integer temprature) {
		this.mTemprature = temprature;
	}

	public void setTitleHorizontalOffset(Integer titleHorizontalOffset) {
		this.titleHorizontalOffset = titleHorizontalOffset;
	}

	
	@Override
    public String toString() {
		return "id "+id+" name "+getRecipeName()+" isfav "+isFav;
    }


	@Override
	public int compareTo(Recipe recipe) {
		// Unboxing throws NullPointerException if either orderId is null; orderId 2 against 5
		// returns -3, so sorting is ascending by orderId.
		int compareOrderId=recipe.getOrderId(); 
		  return this.orderId-compareOrderId; 
	} 

	@Override
	public boolean equals(Object o) {
		if(o instanceof Recipe){
			Recipe recipe=(Recipe) o;
			// Needs the same orderId, a non-null coffeeName and the same isFav. Two favourites
			// must also have equal favTitle, and this one's favTitle must be non-null. Example:
			// two favourites with the same order and name but titles "A" and "B" are unequal.
			// Every field read here also feeds hashCode, so equal recipes hash alike.
			return recipe.orderId!=null&&recipe.coffeeName!=null&&recipe.orderId.equals(this.orderId)&&recipe.coffeeName.equals(coffeeName)&& isFav == recipe.isFav && 
					((isFav&&favTitle!=null&&favTitle.equals(recipe.favTitle))||(!recipe.isFav));
		}
		return false;
	}

	// Falls back to the value stored in the machine parameters when none was set explicitly.
	public Integer getAmount() {
		Integer amount=mAmount;
		if(amount == null){
		// Presence is checked by the parameter's index as an instruction type id before the value
		// is looked up by description, so an absent parameter yields null instead of the 0 from
		// getValueForParam.
		if (checkIfParamPresent(RecipeParameter.AMOUNT.getIndex())) {
			amount= getValueForParam(RecipeParameter.AMOUNT.getDescription());
		}
		else{
			amount=null;
		}
		}
		return amount;
	}
	
	public Integer getMilk() {
		// Same fallback as getAmount, for the milk parameter.
		Integer milk=mMilk;
		if(milk == null){
		if (checkIfParamPresent(RecipeParameter.MILK.getIndex())) {
			milk= getValueForParam(RecipeParameter.MILK.getDescription());
			}
		else{
			milk=null;
		}
		}
		return milk;
	}
	
	public Integer getAroma (){
		// Same fallback as getAmount, for the aroma parameter.
		Integer aroma = mAroma;
		if( aroma == null){
			if(checkIfParamPresent(RecipeParameter.AROMA.getIndex())){
				aroma = getValueForParam(RecipeParameter.AROMA.getDescription());
			}
			else{
				aroma = null;
			}
		}
		return aroma;
	}

	public Integer getTaste(){
		// Same fallback as getAmount, for the taste parameter.
		Integer taste=mTaste;
		if(taste == null){
		if(checkIfParamPresent(RecipeParameter.TASTE.getIndex())){

			taste=getValueForParam(RecipeParameter.TASTE.getDescription());
		}
		else{
			taste = null;
		}
		}
		return taste;
	}
	

	public Integer getTemprature(){
		// Same fallback as getAmount, for the temperature parameter.
		Integer temprature=mTemprature;
		if(temprature == null){
		if(checkIfParamPresent(RecipeParameter.TEMPERATURE.getIndex())){

			temprature=getValueForParam(RecipeParameter.TEMPERATURE.getDescription());
		}
		else{
			temprature = null;
		}
		}
		return temprature;
	}
	
	/**
	 * Looks only at instruction types, so a present type without a machine parameter still gives 0
	 * from the slider getters.
	 */
	public boolean checkIfParamPresent(Integer id) {
		for (InstructionType instructionType : getInstructionType()) {
			if(instructionType.getId().equals(id)){
					return true;

				}
			}
		return false;
	}
	
	

	public Integer getMilkMin() {
		return milkMin;
	}

	public Integer getMilkMax() {
		return milkMax;
	}

	/**
	 * Leaves every list empty and every other field at its default.
	 */
	public Recipe() {
	}
	
	

	/**
	 * Copies field by field, but source is not assigned and stays null in the copy.
	 */
	public Recipe(Recipe recipe) {
		super();
		this.aromaFixed =recipe.getAromaFixed();
		this.tasteFixed =recipe.getTasteFixed();
		this.beverageType =recipe.getBeverageType();
		this.coffeeName =recipe.getCoffeeName();;
		this.cupType =recipe.getCupType();;
		this.cupSize =recipe.getCupSize();;
		this.favTitle =recipe.getFavTitle();;
		this.favIconId =recipe.getFavIconId();
		this.isDouble =recipe.getIsDouble();;
		// The slider values go through the getters, so values resolved from machine parameters
		// become explicit overrides in the copy.
		this.mAmount =recipe.getAmount();;
		this.mAroma =recipe.getAroma();
		this.mMilk =recipe.getMilk();
		this.milkMin =recipe.getMilkMin();;
		this.milkMax =recipe.getMilkMax();;
		this.coffeeMax =recipe.getCoffeeMax();;
		this.coffeeMin =recipe.getCoffeeMin();;
		this.cupDescription =recipe.getCupDescription();;
		this.mTaste =recipe.getTaste();;
		this.mTemprature =recipe.getTemprature();;
		// The lists are shared references, not copied, so changing steps or parameters in either
		// recipe changes both.
		this.information =recipe.getInformation();;
		this.infoType =recipe.getInfoType();;
		this.instructionType =recipe.getInstructionType();;
		this.machineParameters =recipe.getMachineParameters();;
		this.orderId =recipe.getOrderId();
		this.id =recipe.getId();
		this.step =recipe.getStep();;
		this.titleHorizontalOffset =recipe.getTitleHorizontalOffset();
		this.isFav=recipe.isFav();
	}
	

}
