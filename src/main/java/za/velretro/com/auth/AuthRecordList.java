/*
 * Keeps an ordered list of auth records for a network, plus an exclusive flag. It answers whether
 * any enabled record matches a provider or needs credentials. Records are copied into its own list
 * at construction and logged there. The enable and disable calls then change the records in place,
 * so later queries see only the records still enabled.
 */
package za.velretro.com.auth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.state.HotspotProvider;

public final class AuthRecordList
{
    /**
     * Raw list, and every read casts to AuthRecord, so anything else in the passed list throws
     * ClassCastException when iterated.
     */
    final ArrayList records = new ArrayList();
    private boolean exclusive;

    /**
     * A null list gives an empty record list rather than an error.
     */
    public AuthRecordList(List list, boolean exclusive)
    {
        this.exclusive = exclusive;
        if(list != null)
            records.addAll(list);
        log();
    }

    public final void enableAllRecords()
    {
        AuthRecord authrecord;
        // The loop's update clause runs after each next(), so each fetched record is enabled in
        // turn.
        for(Iterator iterator = records.iterator(); iterator.hasNext(); authrecord.setEnabled(true))
            authrecord = (AuthRecord)iterator.next();

    }

    public final AuthRecord get(int i)
    {
        // An index of size() or more yields null instead of throwing.
        return i < records.size() ? (AuthRecord)records.get(i) : null;
    }

    /**
     * Matches by reference on the provider and skips disabled records; an empty list gives false.
     */
    public final boolean isContainsAuthMethod(HotspotProvider hotspotProvider)
    {
        AuthRecord authrecord;
        Iterator iterator = records.iterator();
        do
        {
            if(!iterator.hasNext())
                return false;
            authrecord = (AuthRecord)iterator.next();
        } while(!authrecord.isEnabled() || authrecord.getAuthMethod() != hotspotProvider);
        return true;
    }

    public final boolean isExclusive()
    {
        return exclusive;
    }

    /**
     * Each record is logged with its network SSID and its position from 0, so the second record
     * appears as "(1)".
     */
    public final void log()
    {
        int i = 0;
        Iterator iterator = records.iterator();
        do
        {
            if(!iterator.hasNext())
                return;
            AuthRecord authrecord = (AuthRecord)iterator.next();
            AppLogger.debug("OM.AuthRecordList", (new StringBuilder("Network: ")).append(authrecord.getNwRecord().getSsid()).append("-AuthRecord (").append(i).append(") => ").append(authrecord.toString()).toString());
            i++;
        } while(true);
    }

    /**
     * True as soon as one enabled record needs credentials; disabled records never count.
     */
    public final boolean requiresCredentialsVerification()
    {
        AuthRecord authrecord;
        Iterator iterator = records.iterator();
        do
        {
            if(!iterator.hasNext())
                return false;
            authrecord = (AuthRecord)iterator.next();
        } while(!authrecord.isEnabled() || !authrecord.requiresCreds());
        return true;
    }

    public final void setExclusive(boolean flag)
    {
        exclusive = flag;
    }

    public final int size()
    {
        return records.size();
    }

    // Disables every record whose network is not set for forced auto-connect
    public final void skipNonOffloadRecords()
    {
        for(Iterator iterator = records.iterator(); iterator.hasNext();)
        {
            AuthRecord authrecord = (AuthRecord)iterator.next();
            if(!authrecord.getNwRecord().isForcedAutoConnectEnabled())
                authrecord.setEnabled(false);
        }

    }
}
