/*
 * One adapter row: a slice of a KeyValueOption, whether it heads its option, and its fragment.
 */
package im.civo.client.ui;

import im.civo.client.model.KeyValueOption;

class TermGroup extends KeyValueOption{
    boolean isHeader;
    final MatchTermFragment owner;
    TermGroup(MatchTermFragment owner) {
        super();
        this.owner = owner;
    }
}
