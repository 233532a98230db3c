// Stand-in for Oracle's Policy Manager repository (MDS): keeps the policies and the assertion templates, each
// by name with all its versions, in DIR/policies.ser and DIR/assertionTemplates.ser (Java serialization).
package oracle.wsm.policymanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.impl.VersionedItem;

public class PolicyRepository implements IQueryService, IUpdateService {
    private static final String POLICIES = "policies";
    private static final String TEMPLATES = "assertionTemplates";
    private final File dir;

    public PolicyRepository(File dir) {
        this.dir = dir;
    }

    public void createPolicy(IPolicy policy) throws PolicyManagerException {
        store(POLICIES, (VersionedItem) policy, true);
    }

    public void createAssertionTemplate(IAssertionTemplate template) throws PolicyManagerException {
        store(TEMPLATES, (VersionedItem) template, true);
    }

    public IPolicy updatePolicy(IPolicy policy) throws PolicyManagerException {
        return (IPolicy) store(POLICIES, (VersionedItem) policy, false);
    }

    public IAssertionTemplate updateAssertionTemplate(IAssertionTemplate template) throws PolicyManagerException {
        return (IAssertionTemplate) store(TEMPLATES, (VersionedItem) template, false);
    }

    public void deletePolicy(IPolicy policy) throws PolicyManagerException {
        deletePolicy(policy.getPolicyName());
    }

    public void deletePolicy(String name) throws PolicyManagerException {
        delete(POLICIES, name);
    }

    public void deleteAssertionTemplate(IAssertionTemplate template) throws PolicyManagerException {
        deleteAssertionTemplate(template.getName());
    }

    public void deleteAssertionTemplate(String name) throws PolicyManagerException {
        delete(TEMPLATES, name);
    }

    public List<IPolicy> getPolicies(Object filter) throws PolicyManagerException {
        return newest(POLICIES);
    }

    public List<IAssertionTemplate> getAssertionTemplates(Object filter) throws PolicyManagerException {
        return newest(TEMPLATES);
    }

    public IPolicy getPolicy(String name) throws PolicyManagerException {
        List<IPolicy> versions = history(POLICIES, name);
        return versions.get(versions.size() - 1);
    }

    public IAssertionTemplate getAssertionTemplate(String name) throws PolicyManagerException {
        List<IAssertionTemplate> versions = history(TEMPLATES, name);
        return versions.get(versions.size() - 1);
    }

    public IPolicy getPolicyVersion(String name, long version) throws PolicyManagerException {
        for (IPolicy policy : getPolicyVersionHistory(name)) {
            if (policy.getVersionInfo().getVersion() == version) {
                return policy;
            }
        }
        throw new PolicyManagerException("No version " + version + " of " + name + " in the repository");
    }

    public List<IPolicy> getPolicyVersionHistory(String name) throws PolicyManagerException {
        return history(POLICIES, name);
    }

    public List<IAssertionTemplate> getAssertionTemplateVersionHistory(String name) throws PolicyManagerException {
        return history(TEMPLATES, name);
    }

    public List<IPolicy> getPoliciesByCategory(Object filter, String category) throws PolicyManagerException {
        return select(category, null, null, null);
    }

    public List<IPolicy> getPoliciesByAttachTo(Object filter, List<String> attachTo) throws PolicyManagerException {
        return select(null, attachTo, null, null);
    }

    public List<IPolicy> getPoliciesByCategoryAndAttachTo(Object filter, String category, List<String> attachTo) throws PolicyManagerException {
        return select(category, attachTo, null, null);
    }

    public List<IPolicy> getPoliciesByID(Object filter, String id) throws PolicyManagerException {
        return select(null, null, id, null);
    }

    public List<IPolicy> getPoliciesByPolicyStatus(Object filter, IPolicy.STATUS status) throws PolicyManagerException {
        return select(null, null, null, status);
    }

    /** The newest policies that match every criterion that is not null. */
    private List<IPolicy> select(String category, List<String> attachTo, String id, IPolicy.STATUS status) throws PolicyManagerException {
        List<IPolicy> result = new ArrayList<IPolicy>();
        for (IPolicy policy : getPolicies(null)) {
            if ((category == null || category.equals(policy.getCategory()))
                    && (attachTo == null || attachTo.contains(policy.getAttachTo()))
                    && (id == null || id.equals(policy.getPolicyId()))
                    && (status == null || status == policy.getStatus())) {
                result.add(policy);
            }
        }
        return result;
    }

    /** Stores the item as version 1 of a new name (create) or as the next version of an existing one. */
    private VersionedItem store(String kind, VersionedItem item, boolean create) throws PolicyManagerException {
        Map<String, List<VersionedItem>> items = load(kind);
        List<VersionedItem> versions = items.get(item.getName());
        if (create && versions != null) {
            throw new PolicyManagerException(item.getName() + " already exists in the repository");
        }
        if (!create && versions == null) {
            throw new PolicyManagerException("No " + item.getName() + " in the repository to update");
        }
        if (versions == null) {
            versions = new ArrayList<VersionedItem>();
            items.put(item.getName(), versions);
        }
        item.setVersion(versions.size() + 1);
        versions.add(item);
        save(kind, items);
        return item;
    }

    private void delete(String kind, String name) throws PolicyManagerException {
        Map<String, List<VersionedItem>> items = load(kind);
        if (items.remove(name) == null) {
            throw new PolicyManagerException("No " + name + " in the repository to delete");
        }
        save(kind, items);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> newest(String kind) throws PolicyManagerException {
        List<T> result = new ArrayList<T>();
        for (List<VersionedItem> versions : load(kind).values()) {
            result.add((T) versions.get(versions.size() - 1));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> history(String kind, String name) throws PolicyManagerException {
        List<VersionedItem> versions = load(kind).get(name);
        if (versions == null) {
            throw new PolicyManagerException("No " + name + " in the repository");
        }
        return (List<T>) versions;
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<VersionedItem>> load(String kind) throws PolicyManagerException {
        File file = new File(dir, kind + ".ser");
        if (!file.exists()) {
            return new LinkedHashMap<String, List<VersionedItem>>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<String, List<VersionedItem>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new PolicyManagerException("Unable to read " + file, e);
        }
    }

    private void save(String kind, Map<String, List<VersionedItem>> items) throws PolicyManagerException {
        File file = new File(dir, kind + ".ser");
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(items);
        } catch (IOException ioe) {
            throw new PolicyManagerException("Unable to write " + file, ioe);
        }
    }
}
