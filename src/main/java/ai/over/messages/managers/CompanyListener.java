/*
 * Callback that receives a Company object once one is available.
 */
package ai.over.messages.managers;

import ai.over.messages.network.entities.Company;

public interface CompanyListener {
    void onGotCompany(Company company);
}
