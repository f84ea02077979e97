/*
 * Response model with one flag, false unless the parsed data sets it.
 */
package ai.over.messages.network.entities;

public class UpdateCloudTokenReponse
{
    public boolean updated;

}
