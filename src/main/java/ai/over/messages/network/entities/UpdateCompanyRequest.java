/*
 * Plain company request model; every field maps by its own name, and metadata holds free-form JSON
 * as a Gson JsonObject.
 */
package ai.over.messages.network.entities;

import com.google.gson.JsonObject;

public class UpdateCompanyRequest
{
    public String scope;

    public String id;
    public String userId;

    public String name;
    public String phone;
    public String email;

    public String country;
    public String virtualNumber;
    public JsonObject metadata;

    public boolean useExternalPhone;
}
