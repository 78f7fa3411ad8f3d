;; templates.clp - the templates that are not made from template_definition.xls.

;; Filled by Jess.java (load_satisfaction_facts); services-satisfaction starts at -1 per service
(deftemplate SATISFACTION::USER "The satisfaction of a user"
    (slot id) (slot weight) (slot parent)
    (multislot services-id) (multislot services-weight) (multislot attributes-weight)
    (multislot services-satisfaction) (slot satisfaction))

;; Filled by Jess.java (load_capability_facts), one of each per row of the Requirements sheet
(deftemplate CAPABILITIES::CAPABILITY "What the architecture offers a user for a service"
    (slot service-id) (multislot service-weight) (slot user-id)
    (slot FOM-name) (slot FOM-type) (slot FOM-value))
(deftemplate CAPABILITIES::REQUIREMENT "What a user asks for a service, and how satisfied it is"
    (slot service-id) (multislot service-weight) (slot user-id)
    (slot FOM-name) (slot FOM-type) (slot FOM-value)
    (multislot thresholds) (multislot scores) (slot satisfaction))

;; Asserted by Task.java before the scheduler loop
(deftemplate SCHEDULER::CONTROL "Clock of the scheduler loop"
    (slot continue) (slot time (default 0)) (slot delta-time) (slot time-end) (slot debug))
;; One per pass of the scheduler loop (scheduler_rules.clp), so that the clock moves once a pass
(deftemplate SCHEDULER::PASS "A pass of the scheduler loop that has started"
    (slot time))

;; Only queried by Task.java and Result.java
(deftemplate SCHEDULER::VIABLE-WINDOW "A contact window that can be scheduled")
(deftemplate SCHEDULER::SCH-CONTACT "A scheduled contact")
(deftemplate SCHEDULER::REQ-CONTACT "A requested contact")
(deftemplate DEMAND::PAIR "A pair of nodes that exchange data")
