/*
 * Callback receiving ContractParser's contract id and preferred rate selection type.
 */
package za.velretro.com.config;

import za.velretro.com.Util.UsageLimitType;

public interface ContractSink
{
   void setContractId(String id);
   void setPreferedRateSelectionType(UsageLimitType type);

}
