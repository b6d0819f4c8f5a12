/*
 * Builds one prompt that speaks the names of a set of users, groups or named entities. Each
 * constructor converts its input to an EntitySet and delegates to the EntitySet constructor.
 * getCatPrompt then concatenates each entity's name prompt in set order, and the result is handed
 * to AndPrompt.
 */
package server;

class NamesPrompt extends AndPrompt {

    public NamesPrompt(EntitySet es, int iPlurality, Party p) {
        // The concatenation is built by a static helper because no instance code can run before
        // the super call.
        super(getCatPrompt(es, iPlurality, p));
    }

    public NamesPrompt(UserSet us, int iPlurality, Party p) {
        this(new EntitySet(us), iPlurality, p);
    }

    public NamesPrompt(GroupSet gs, int iPlurality, Party p) {
        this(new EntitySet(gs), iPlurality, p);
    }
    
    public NamesPrompt(Server s, StringSet ssNames, int iPlurality, Party p) {
        this(Entity.getEntities(s, ssNames), iPlurality, p);
    }

    /**
     * Concatenates the name prompts of all entities in the set,
     * relative to party p if one is given.
     */
    private static CatPrompt getCatPrompt(EntitySet es, int iPlurality, Party p) {
        CatPrompt pr = new CatPrompt();
        for (int i = 0; i < es.size(); i++) {
            if (p != null) {
                pr.add(es.elementAt(i).getNamePrompt(p, iPlurality));
            }
            else {
                pr.add(es.elementAt(i).getNamePrompt(iPlurality));
            }
        }
        return pr;
    }
    
    
    
}
