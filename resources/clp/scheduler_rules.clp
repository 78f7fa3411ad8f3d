;; scheduler_rules.clp - modules SCHEDULER0 to SCHEDULER7.
;; Only the clock of Task.java's loop: SCHEDULER1 marks the start of a pass, SCHEDULER5 moves the
;; clock on by delta-time once a pass and stops the loop when time reaches time-end.
;; SCHEDULER0, 2, 3, 4, 6 and 7 have no rules in this form.

(defrule SCHEDULER1::start-pass
    (SCHEDULER::CONTROL (continue yes) (time ?t))
    (not (SCHEDULER::PASS (time ?t)))
    =>
    (assert (SCHEDULER::PASS (time ?t))))

(defrule SCHEDULER5::advance-clock
    ?p <- (SCHEDULER::PASS (time ?t))
    ?c <- (SCHEDULER::CONTROL (continue yes) (time ?t) (delta-time ?dt) (time-end ?te))
    =>
    (retract ?p)
    (bind ?now (+ ?t ?dt))
    (if (>= ?now ?te) then
        (modify ?c (time ?now) (continue no))
     else
        (modify ?c (time ?now))))
